/*
 * Narrows ResultHandler to Message; BaseMessageActor calls its handle method for each registered
 * what.
 */
package common.ui;

import android.os.Message;

public interface MessageListener extends ResultHandler<Message> {
}
