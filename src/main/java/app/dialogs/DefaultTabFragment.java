package app.dialogs;

import fragments.MessageDialogFragment;

/**
 * The sheet DialogQueue shows for any id it has no other dialog for: a message (the what's-new
 * note, the banner help, the about info and the broadcast message), read from the arguments that
 * MessageDialogFragment reads.
 */
public class DefaultTabFragment extends MessageDialogFragment {
}
