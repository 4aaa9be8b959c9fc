/*
 * Error text, a Context, and a list of MsgPageResponse AppMessageInfo entries to render.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.MsgPageResponse;

import java.util.List;

public interface MsgView {
    void showError(String message);

    Context context();

    void renderAppMessageInfos(List<MsgPageResponse.Body.AppMessageInfo> list);

}
