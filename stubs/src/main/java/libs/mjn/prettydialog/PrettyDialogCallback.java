// Stand-in for PrettyDialog's libs.mjn.prettydialog.PrettyDialogCallback (not served): a tap on a
// PrettyDialog button.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {
    void onClick();
}
