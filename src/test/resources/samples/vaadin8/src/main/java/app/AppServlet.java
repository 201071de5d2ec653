/*
 * Sample servlet; tests expect its javax superclass to become a jakarta import.
 */
package app;

public class AppServlet extends javax.servlet.http.HttpServlet {
}
