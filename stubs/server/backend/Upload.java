// Part of the stand-in for the app's HTTP backend: one *.ashx upload handler.
package backend;

/**
 * Handles one upload name (e.g. portrait.ashx). The server has already stored every file part
 * (r.files, each with its url) and put the string parts into r.params.
 */
public interface Upload {
    Object handle(String name, Request r) throws Exception;
}
