package com.calbevik.spyfallsms.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.calbevik.spyfallsms.activity.GameActivity;
import com.calbevik.spyfallsms.model.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * Hands a received "SPYFALL|..." SMS on to GameActivity: on EventBus while it is showing, else by starting it with
 * the message in the location extra. Every other SMS is left alone.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent))
            body.append(part.getMessageBody());
        String message = body.toString();
        if (!message.startsWith("SPYFALL|"))
            return;

        if (EventBus.getDefault().hasSubscriberForEvent(MessageEvent.class)) {
            EventBus.getDefault().post(new MessageEvent(message));
        } else {
            Intent gameIntent = new Intent(context, GameActivity.class);
            gameIntent.putExtra(Constants.EXTRA_LOCATION, message);
            gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(gameIntent);
        }
    }
}
