package constants;

import config.ApiConfig;

/**
 * Wallet endpoints: callers append "{msisdn}/v1/balance" to GET_BALANCE.
 */
public class AppConstant {
    public static final String GET_BALANCE = ApiConfig.BASE_URL;
}
