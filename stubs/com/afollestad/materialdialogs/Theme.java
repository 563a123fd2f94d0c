// Stands in for material-dialogs 0.9 (com.afollestad.materialdialogs): the light or dark dialog theme.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT,
    DARK
}
