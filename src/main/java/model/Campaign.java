package model;

/**
 * A fund-raising campaign (donation) shown by CampaignAdapter: the collecting group's id, the
 * donation number (kind), its name, the owner's number, its description text (date), the amount
 * raised so far (a decimal string) and the goal (an integer string).
 */
public class Campaign {
    private String id;
    private int kind;
    private String name;
    private String owner;
    private String date;
    private String amountRaised;
    private String goal;

    public Campaign(String id, int kind, String name, String owner, String date, String amountRaised, String goal) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.owner = owner;
        this.date = date;
        this.amountRaised = amountRaised;
        this.goal = goal;
    }

    public String getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getDate() {
        return date;
    }

    public String getAmountRaised() {
        return amountRaised;
    }

    public String getGoal() {
        return goal;
    }
}
