/*
 * Receives share outcomes; QQ shares pass shareType as id, resultCode 0 or -3.
 */
package share;

public interface ShareCallback {

    void onCancel();

    void onResult(int id, int resultCode, Object data);

    void onError();
}
