/*
 * Supplies the SDK's host addresses, each picked from BuildConfig.BUILD_TYPE on first read and
 * then cached, plus two mutable URL fields that start empty.
 */
package com.galravex.cloudphone.util

import com.galravex.cloudphone.BuildConfig

object CloudPhoneUrlConstant {

    /**
     * 云手机方面的业务接口路径
     */
    val cpBaseUrl by lazy {

        if (BuildConfig.BUILD_TYPE == "pre") {
            "https://api-test.service.example"
        } else {
            "https://api.service.example"
        }

    }

    val userCustomerUrl by lazy {
        // Note the opposite test from cpBaseUrl: only "release" gets the first address, and every
        // other type, including "pre", gets the second.
        when (BuildConfig.BUILD_TYPE) {
            "release" -> "https://support.portal.example/#/"
            else -> "https://support-uat.portal.example/#/"
        }
    }

    @JvmField
    var userCenterUrl: String = ""

    @JvmField
    var customerUrl: String = ""


}
