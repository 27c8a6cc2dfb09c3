// Stand-in for the SimpleToast library, which no registry serves: error() shows the message as a plain Toast.
package br.com.pierry.simpletoast;

import android.content.Context;
import android.widget.Toast;

public class SimpleToast {

    public static void error(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
