/*
 * Groups the contract between the socket model and its listener. IView receives each raw message
 * with its integer action, plus error text and disconnect notices. Two source-only annotations
 * mark parameters that take an integer message type.
 */
package com.synotor.sdk.inner.capture.socket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;

public class Connector {

    public interface IModel {
    }

    public interface IView {
        void onMessage(String json, int action) throws JSONException;

        void onError(String desc);

        void onDisconnected();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NewMessage {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SendMessage {
    }

}
