/*
 * Builds a ChatExtendBaseHolder for the given extension message class.
 */
package ctrip.android.imkit.extend;

public interface ChatExtendHolderFactory<T extends ChatExtendBaseMessage> {
    ChatExtendBaseHolder getItemHolder(Class<T> clazz);
}
