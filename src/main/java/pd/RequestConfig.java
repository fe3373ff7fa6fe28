package pd;

/**
 * Settings of a campaign creation request. DonCreationActivity makes one and sets nothing on it.
 */
public class RequestConfig {
}
