/*
 * Only error display and a Context; there is no rendering method.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

public interface MsgDetailView {
    void showError(String message);

    Context context();

}
