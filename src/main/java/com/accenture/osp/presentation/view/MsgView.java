/*
 * Message list callbacks: context, error display, and rendering of the AppMessageInfo items from a
 * page response.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.MsgPageResponse;

import java.util.List;

public interface MsgView {
    Context context();

    void showError(String msg);

    void renderAppMessageInfos(List<MsgPageResponse.Body.AppMessageInfo> messageInfos);

}
