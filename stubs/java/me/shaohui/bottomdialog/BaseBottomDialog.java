/*
 * Stand-in for the BottomDialog library's me.shaohui.bottomdialog.BaseBottomDialog (not served by
 * any registry): the AndroidX DialogFragment type that BottomDialog.show() hands back.
 */
package me.shaohui.bottomdialog;

import androidx.fragment.app.DialogFragment;

public abstract class BaseBottomDialog extends DialogFragment {
}
