/*
 * Empty HttpServlet so that AppServlet in the sample compiles.
 */
package javax.servlet.http;

public abstract class HttpServlet {
}
