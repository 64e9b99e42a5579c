/*
 * Mutable holder for a message's text body, which Message reads when it writes its row.
 */
package me.welretor.api.model.v2.channels;

/** A message's content. */
public class Data {
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
