/*
 * Collects what-to-listener pairs in insertion order, keeping duplicates, for registerListeners;
 * there, a later pair replaces an earlier pair's listener for the same what.
 */
package common.ui;

import android.support.v4.util.Pair;

import java.util.LinkedList;
import java.util.List;

public class MessageRegistryBuilder {
    private List<Pair<Integer, MessageListener>> pairs;

    MessageRegistryBuilder() {
        this.pairs = new LinkedList<>();
    }

    public MessageRegistryBuilder add(int what, MessageListener listener) {
        pairs.add(Pair.create(what, listener));
        return this;
    }

    public List<Pair<Integer, MessageListener>> getPairs() {
        return pairs;
    }
}
