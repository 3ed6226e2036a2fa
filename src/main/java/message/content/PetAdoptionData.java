/*
 * Carries a pet adoption message of type 37 with a pet id, label, amount and rank, read from and
 * written to JSON. Only rank has a setter, so the other three fields change only through parse.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PetAdoptionData extends MessageData {

    private int pid;
    private String label;
    private int amount;
    private int rank;

    public PetAdoptionData() {
        super(37);
    }

    public int getPid() {
        return pid;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public void parse(String data) {
        try {
            // Fields are read in order, and any missing key throws, which stops the parse and
            // leaves the remaining fields as they were.
            JSONObject object = new JSONObject(data);
            pid = object.getInt("pid");
            label = object.getString("");
            amount = object.getInt("");
            rank = object.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse PetAdoptionData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("pid", pid);
            object.put("", label);
            object.put("", amount);
            object.put("", rank);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build PetAdoptionData Error", false);
        }
        // Unlike most of the other classes, failure returns an empty JSON object text rather than
        // an empty string, so the result can still be read as JSON.
        return "{}";
    }
}
