/*
 * Error text, a Context, and a list of vehicle strings to render.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import java.util.List;

public interface MigrationSelectView {
    void showError(String message);

    Context context();

    void renderVehicleList(List<String> carList);
}
