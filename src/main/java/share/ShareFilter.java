/*
 * Decides whether a given share action is accepted.
 */
package share;

public interface ShareFilter {
    boolean accept(ShareAction shareAction);
}
