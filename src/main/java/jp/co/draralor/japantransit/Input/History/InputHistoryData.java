/*
 * Holds one input_history row: its _id and the Node kept as JSON text, which is parsed on demand.
 */
package jp.co.draralor.japantransit.Input.History;

import com.fasterxml.jackson.databind.ObjectMapper;

import jp.co.draralor.japantransit.JSON.Node;

public class InputHistoryData {
    private int _id;
    private String node; // Node serialized as JSON

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Parses the JSON on every call, so each call yields a new Node; any parse failure gives null.
     */
    public Node getNode() {
        try {
            return new ObjectMapper().readValue(node, Node.class);
        } catch (Exception e) {
            return null;
        }
    }
    public void setNode(String node) {
        this.node = node;
    }

}
