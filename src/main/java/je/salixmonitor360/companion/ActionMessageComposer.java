/*
 * Shows a dialog in which the user types a note for an alert action, optionally with preset
 * buttons that fill the text, and passes the entered text to a callback when Send is pressed. The
 * dialog is built with a null Send handler, and the real handler is attached after show. A missing
 * required note therefore keeps the dialog open with an error instead of closing it.
 */
package je.salixmonitor360.companion;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.function.Consumer;

final class ActionMessageComposer {
    static AlertDialog show(Context context, String title, boolean includeOptions, boolean requireMessage, Consumer<String> callback) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels. At density 2.0 this gives 40 px at the sides and 20 px at the
        // top.
        int sidePadding = Math.round(20f * context.getResources().getDisplayMetrics().density);
        int verticalPadding = sidePadding / 2;
        panel.setPadding(sidePadding, verticalPadding, sidePadding, 0);
        EditText message = new EditText(context);
        message.setMinLines(3);
        message.setGravity(Gravity.TOP);
        message.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        message.setHint(UiText.text(context, requireMessage ? "Add a useful note for the team" : "Optional note"));
        if (includeOptions) {
            TextView optionsLabel = new TextView(context);
            optionsLabel.setText(R.string.ack_message_choice);
            panel.addView(optionsLabel);
            int[] presets = {R.string.ack_preset_investigating, R.string.ack_preset_waiting};
            for (int presetId : presets) {
                Button button = new Button(context);
                button.setText(presetId);
                button.setAllCaps(false);
                button.setSingleLine(false);
                // Wrapping over several lines and a 48 dp minimum height keep long preset texts
                // readable and tappable.
                button.setMaxLines(Integer.MAX_VALUE);
                button.setMinimumHeight(Math.round(48f * context.getResources().getDisplayMetrics().density));
                button.setOnClickListener(clicked -> {
                    // A preset replaces the whole message with its string and moves the cursor to
                    // the end, so the user can keep typing after it.
                    message.setText(presetId);
                    message.setSelection(message.length());
                });
                panel.addView(button);
            }
        }
        // The field is added after the presets, so it sits below them.
        panel.addView(message);
        // The scroll wrapper keeps the presets and the field reachable when the dialog has little
        // vertical room.
        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        scroll.addView(panel);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(scroll)
                .setNegativeButton(UiText.text(context, "Cancel"), null)
                .setPositiveButton(UiText.text(context, "Send"), null)
                .create();
        dialog.show();
        // getButton only returns the button once the dialog is shown, so the listener is set here.
        // Setting it directly replaces the default handler, which would always dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(clicked -> {
            String text = message.getText().toString();
            // Whitespace-only text counts as empty when a note is required. Otherwise the
            // untrimmed text is passed on, and it may be empty.
            if (requireMessage && text.trim().isEmpty()) {
                message.setError(UiText.text(context, "Add a note first."));
                return;
            }
            callback.accept(text);
            dialog.dismiss();
        });
        return dialog;
    }
}
