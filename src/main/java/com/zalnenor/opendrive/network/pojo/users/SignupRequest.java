/*
 * Unchanging bundle of the values a signup call sends: username, password and its repeat, contact
 * details, registration IP, company, language, session id and creator id. Values go in through the
 * chained with... methods of Builder and come out through getters with the same underscored names.
 * Nothing in between validates, trims or combines them.
 */
package com.zalnenor.opendrive.network.pojo.users;

public class SignupRequest {

    private final String username;
    private final String passwd;
    /**
     * Stored next to passwd but never compared with it in this class.
     */
    private final String verify_passwd;
    private final String email;
    private final String first_name;
    private final String last_name;
    /**
     * reg_ip is plain text, with no address format check.
     */
    private final String reg_ip;
    private final String company_name;
    private final String phone;
    private final String lang;
    private final String session_id;
    private final String created_by_id;

    /**
     * Copies all twelve builder values, so later builder changes do not reach this request.
     */
    private SignupRequest(Builder builder) {
        username = builder.username;
        passwd = builder.passwd;
        verify_passwd = builder.verify_passwd;
        email = builder.email;
        first_name = builder.first_name;
        last_name = builder.last_name;
        reg_ip = builder.reg_ip;
        company_name = builder.company_name;
        phone = builder.phone;
        lang = builder.lang;
        session_id = builder.session_id;
        created_by_id = builder.created_by_id;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUsername() {
        return username;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getVerify_passwd() {
        return verify_passwd;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getReg_ip() {
        return reg_ip;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLang() {
        return lang;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getCreated_by_id() {
        return created_by_id;
    }


    /**
     * Every field starts null, so a field whose with... method is never called reaches the request
     * as null.
     */
    public static final class Builder {
        private String username;
        private String passwd;
        private String verify_passwd;
        private String email;
        private String first_name;
        private String last_name;
        private String reg_ip;
        private String company_name;
        private String phone;
        private String lang;
        private String session_id;
        private String created_by_id;

        private Builder() {
        }

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder withPasswd(String passwd) {
            this.passwd = passwd;
            return this;
        }

        /**
         * Only stores the value; it is not checked against the value given to withPasswd.
         */
        public Builder withVerify_passwd(String verify_passwd) {
            this.verify_passwd = verify_passwd;
            return this;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withFirst_name(String first_name) {
            this.first_name = first_name;
            return this;
        }

        public Builder withLast_name(String last_name) {
            this.last_name = last_name;
            return this;
        }

        public Builder withReg_ip(String reg_ip) {
            this.reg_ip = reg_ip;
            return this;
        }

        public Builder withCompany_name(String company_name) {
            this.company_name = company_name;
            return this;
        }

        public Builder withPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder withLang(String lang) {
            this.lang = lang;
            return this;
        }

        public Builder withSession_id(String session_id) {
            this.session_id = session_id;
            return this;
        }

        public Builder withCreated_by_id(String created_by_id) {
            this.created_by_id = created_by_id;
            return this;
        }

        /**
         * Builds without checks, so an empty builder yields a request whose twelve getters all
         * return null. Each call gives a new object.
         */
        public SignupRequest build() {
            return new SignupRequest(this);
        }
    }
}
