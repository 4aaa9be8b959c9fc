/*
 * Message detail callbacks, limited to context and error display.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

public interface MsgDetailView {

    Context context();

    void showError(String message);

}
