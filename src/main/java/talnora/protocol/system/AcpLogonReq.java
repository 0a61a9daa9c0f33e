/*
 * Logon request to the system logon service. The caller is identified in one of three ways: a
 * username with a password, a single login name, or neither. Each way can also take an opaque
 * parameter object, and fields the chosen constructor does not set stay null.
 */
package talnora.protocol.system;

public class AcpLogonReq extends AcpMessage {
    private static final long serialVersionUID = -5537000157262879099L;

    public AcpLogonReq() {
        // nothing to do
    }

    public AcpLogonReq(Object parameter) {
        this.parameter = parameter;
    }

    public AcpLogonReq(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public AcpLogonReq(String username, String password, Object parameter) {
        this.username = username;
        this.password = password;
        this.parameter = parameter;
    }

    public AcpLogonReq(String loginname) {
        this.loginname = loginname;
    }

    public AcpLogonReq(String loginname, Object parameter) {
        this.loginname = loginname;
        this.parameter = parameter;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLoginname() {
        return loginname;
    }

    public Object getParameter() {
        return parameter;
    }

    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.system.AcpLogon";
    }

    /**
     * Uses the login name first, then the username, and otherwise reports an anonymous logon. The
     * password never appears in the text.
     */
    public String toString() {
        if (loginname != null) {
            StringBuilder buf = new StringBuilder();
            buf.append("Login: ");
            buf.append(loginname);
            return buf.toString();
        } else if (username != null) {
            StringBuilder buf = new StringBuilder();
            buf.append("Login username: ");
            buf.append(username);
            return buf.toString();
        }
        return "Login anonymous";
    }

    private String username;
    private String password;
    private String loginname;
    private Object parameter;
}
