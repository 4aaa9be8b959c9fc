/*
 * Callbacks for a profile screen: context, error messages, and logout.
 */
package com.accenture.main.presentation.view;

import android.content.Context;

public interface ProfileView {
    Context context();

    void showError(String error);

    void logout();
}
