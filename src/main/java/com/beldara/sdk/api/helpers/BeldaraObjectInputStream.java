/*
 * Deserializes an object stream and rewrites each class descriptor as it is read, so classes
 * serialized under the com.beldara.api. package load as their com.beldara.sdk.api. counterparts.
 * Every other descriptor passes through unchanged.
 */
package com.beldara.sdk.api.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Maps serialized class names from com.beldara.api. to com.beldara.sdk.api. while reading.
 */
public class BeldaraObjectInputStream extends ObjectInputStream {

    public BeldaraObjectInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws ClassNotFoundException, IOException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
        // For example, com.beldara.api.models.Links resolves to
        // com.beldara.sdk.api.models.Links; a missing counterpart throws ClassNotFoundException.
        if(resultClassDescriptor.getName().startsWith("com.beldara.api.")) {
            // The local class's descriptor replaces the one read from the stream, so its field
            // list governs how that class's data is read. replace swaps every occurrence of the
            // prefix, not just the first.
            resultClassDescriptor = ObjectStreamClass.lookup(Class.forName(
                    resultClassDescriptor.getName().replace(
                            "com.beldara.api.",
                            "com.beldara.sdk.api."
                    )));
        }
        return resultClassDescriptor;
    }
}
