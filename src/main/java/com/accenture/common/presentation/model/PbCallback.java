/*
 * Lets a sync task report progress and ask for its progress dialog.
 */
package com.accenture.common.presentation.model;

/**
 * 进度条回调
 */
public interface PbCallback {
    void setSyncProgress(int progress);

    void showProgressDlg();
}
