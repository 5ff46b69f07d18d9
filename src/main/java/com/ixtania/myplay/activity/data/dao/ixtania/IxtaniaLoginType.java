package com.ixtania.myplay.activity.data.dao.ixtania;

/** The login and sign-up steps; the names are sent to the server as they are. */
public enum IxtaniaLoginType {
    silent_login, gigya_login, mobile_login, myplay_login, myplay_signup, myplay_signup_validation, signup_login_field, email_verification, generate_otp, generate_pin, forgot_password
}
