/**
 * AccountStatus.
 * What the account service said of the account at the last security check.
 */
public final class AccountStatus {

    // the account is bound to a phone number
    public static boolean bound = false;
}
