// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Stanza;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Accepts stanzas of the type argument S (found from the subclass) that pass acceptSpecific.
 */
public abstract class FlexibleStanzaTypeFilter<S extends Stanza> implements StanzaFilter {

    protected final Class<?> stanzaType;

    protected FlexibleStanzaTypeFilter(Class<S> stanzaType) {
        this.stanzaType = stanzaType;
    }

    protected FlexibleStanzaTypeFilter() {
        Type type = getClass().getGenericSuperclass();
        Class<?> found = Stanza.class;
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                found = (Class<?>) arg;
            }
        }
        stanzaType = found;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean accept(Stanza stanza) {
        return stanzaType.isInstance(stanza) && acceptSpecific((S) stanza);
    }

    protected abstract boolean acceptSpecific(S stanza);
}
