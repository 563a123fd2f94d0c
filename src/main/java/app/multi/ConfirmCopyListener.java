package app.multi;

class ConfirmCopyListener implements p1.f_2.l_2 {
    final SaveCopyClickListener clickListener;

    ConfirmCopyListener(SaveCopyClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void a(p1.f_2 dialog, p1.b_2 which) {
        // copyName is read at click time, so the copy uses whatever name was stored last.
        GalnoniaFragment.copyMulti(clickListener.fragment, clickListener.fragment.galnonia, clickListener.copyName);
    }
}
