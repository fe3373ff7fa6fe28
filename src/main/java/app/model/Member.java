package app.model;

/**
 * A member brought in by the user (referral), as the rx list returns it: accountchild (the
 * member's account) and statusparent ("1" active).
 */
public class Member {
    /** Also getName. */
    private String accountchild;
    /** Also getStatus. */
    private String statusparent;

    public Member() {
    }

    public String getName() {
        return accountchild;
    }

    public void setAccountChild(String accountchild) {
        this.accountchild = accountchild;
    }

    public String getStatus() {
        return statusparent;
    }

    public void setStatusParent(String statusparent) {
        this.statusparent = statusparent;
    }
}
