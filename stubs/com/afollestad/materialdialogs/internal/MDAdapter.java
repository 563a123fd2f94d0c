// Stands in for material-dialogs 0.9 (com.afollestad.materialdialogs.internal): an adapter told its dialog.
package com.afollestad.materialdialogs.internal;

import com.afollestad.materialdialogs.MaterialDialog;

public interface MDAdapter {
    void setDialog(MaterialDialog dialog);
}
