/*
 * Retrofit error handler that wraps every RetrofitError in an AdeoKDSException, which synchronous
 * calls then throw to the caller.
 */
package hr.fenmera.adeokds.integration.restful.utils;

import hr.fenmera.adeokds.exception.AdeoKDSException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class RetrofitErrorHandler implements ErrorHandler {

	@Override
	public AdeoKDSException handleError(RetrofitError error) {
		return new AdeoKDSException(error);
	}

}
