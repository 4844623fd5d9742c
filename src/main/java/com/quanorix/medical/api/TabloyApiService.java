package com.quanorix.medical.api;

import com.quanorix.medical.api.model.BasicIssues;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Service of the basic issues catalogue (ApiConstants.TABLOY_SERVER_DOMAIN).
 */
interface TabloyApiService {

    @GET(ApiConstants.METHOD_GET_BASIC_ISSUES)
    Call<BasicIssues> getBasicIssues();
}
