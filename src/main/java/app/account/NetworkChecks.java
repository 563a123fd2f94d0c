/*
 * Two static checks on ViewPrefs: one needs the comment user label setting on and the other the
 * post user label setting, and both also need the karma or the account-age label type to be
 * something other than none.
 */
package app.account;

import app.prefs.ViewPrefs;

public class NetworkChecks {

    public static boolean isConnectedAndTyped() {
        return ViewPrefs.getInstance().isCommentUserLabel() &&
                (ViewPrefs.getInstance().getKarmaType() != ViewPrefs.KarmaLabelType.none
                        || ViewPrefs.getInstance().getAccountAgeType() != ViewPrefs.AccountAgeLabelType.none);
    }

    public static boolean isConnectedForDownload() {
        return ViewPrefs.getInstance().isPostUserLabel() &&
                (ViewPrefs.getInstance().getKarmaType() != ViewPrefs.KarmaLabelType.none
                        || ViewPrefs.getInstance().getAccountAgeType() != ViewPrefs.AccountAgeLabelType.none);
    }
}
