package model;

/**
 * A member of a likelemba (rotating savings group), as the member list returns it: idm, likeid,
 * madate (the member's payout date, yyyy-MM-dd), membrenumber (phone without '+'), contricycle,
 * attribut ("1" already paid out), montantm, devisem, noms, balance, likposition.
 */
public class LikelembaMember {
    /** Also getMemberCode (as text). */
    private int idm;
    private String likeid;
    /** Also getDate. */
    private String madate;
    /** Also getPhone. */
    private String membrenumber;
    private int contricycle;
    /** Also getBeneficiaryStatus. */
    private String attribut;
    /** Also getAmount. */
    private double montantm;
    /** Also getCurrency. */
    private String devisem;
    /** Also getName. */
    private String noms;
    private int balance;
    private int likposition;

    public LikelembaMember() {
    }

    public void setId(int idm) {
        this.idm = idm;
    }

    public String getMemberCode() {
        return String.valueOf(idm);
    }

    public void setLikeId(String likeid) {
        this.likeid = likeid;
    }

    public String getMaDate() {
        return madate;
    }

    public String getDate() {
        return madate;
    }

    public void setMaDate(String madate) {
        this.madate = madate;
    }

    public String getMemberNumber() {
        return membrenumber;
    }

    public String getPhone() {
        return membrenumber;
    }

    public void setMemberNumber(String membrenumber) {
        this.membrenumber = membrenumber;
    }

    public void setContriCycle(int contricycle) {
        this.contricycle = contricycle;
    }

    public String getAttribut() {
        return attribut;
    }

    public String getBeneficiaryStatus() {
        return attribut;
    }

    public void setAttribut(String attribut) {
        this.attribut = attribut;
    }

    public double getMontant() {
        return montantm;
    }

    public double getAmount() {
        return montantm;
    }

    public void setMontant(double montantm) {
        this.montantm = montantm;
    }

    public String getCurrency() {
        return devisem;
    }

    public void setDevise(String devisem) {
        this.devisem = devisem;
    }

    public String getName() {
        return noms;
    }

    public void setNoms(String noms) {
        this.noms = noms;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getPosition() {
        return likposition;
    }

    public void setPosition(int likposition) {
        this.likposition = likposition;
    }
}
