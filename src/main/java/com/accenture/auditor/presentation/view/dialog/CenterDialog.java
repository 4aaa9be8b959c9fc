package com.accenture.auditor.presentation.view.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import me.shaohui.bottomdialog.BottomDialog;

/**
 * Dialog from the BottomDialog library whose window is re-centred in onStart; the view is bound
 * through a listener that also receives this dialog (and, in the auditor's form, a caller-chosen
 * type). The auditor, dealer and osp screens all use this class.
 */
public class CenterDialog extends BottomDialog {
    private boolean supportFullScreen = false;
    private CenterDialogViewListener centerDialogViewListener;

    public static CenterDialog create(FragmentManager fragmentManager) {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setFragmentManager(fragmentManager);
        return centerDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Window attributes are applied here, after super.onStart(), so the centre gravity is the
        // last layout written to the window.
        params.gravity = Gravity.CENTER;
        if (supportFullScreen) {
            // Without the full-screen flag the window keeps the width and height the parent set;
            // only gravity changes.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);
    }

    public CenterDialog setSupportFullScreen(boolean supportFullScreen) {
        this.supportFullScreen = supportFullScreen;
        return this;
    }

    public CenterDialog setViewListener(CenterDialogViewListener viewListener, int type) {
        centerDialogViewListener = viewListener;
        // The lambda reads the field at bind time, so a later setViewListener call replaces the
        // listener for any view bound afterwards.
        super.setViewListener(v -> centerDialogViewListener.bindView(v, this, type));
        return this;
    }

    public CenterDialog setViewListener(CenterDialogViewListener viewListener) {
        centerDialogViewListener = viewListener;
        // The one-argument form passes -1 as the type to the listener.
        super.setViewListener(v -> centerDialogViewListener.bindView(v, this, -1));
        return this;
    }

    public CenterDialog setViewListener(DialogViewListener viewListener) {
        super.setViewListener(v -> viewListener.bindView(v, this));
        return this;
    }

    // The three setters below only narrow the return type, so a chain can be kept as a CenterDialog.
    @Override
    public CenterDialog setLayoutRes(int layoutRes) {
        super.setLayoutRes(layoutRes);
        return this;
    }

    @Override
    public CenterDialog setDimAmount(float dimAmount) {
        super.setDimAmount(dimAmount);
        return this;
    }

    @Override
    public CenterDialog setTag(String tag) {
        super.setTag(tag);
        return this;
    }

    public interface CenterDialogViewListener {
        void bindView(View v, CenterDialog centerDialog, int type);
    }

    /** The dealer and osp form of the listener: the view and this dialog. */
    public interface DialogViewListener {
        void bindView(View v, CenterDialog centerDialog);
    }

}
