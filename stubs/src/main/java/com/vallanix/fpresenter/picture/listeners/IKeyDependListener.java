package com.vallanix.fpresenter.picture.listeners;

import com.vallanix.commontools.KeyConstantsDef;
import com.vallanix.commontools.SourceConstantsDef;

/** Stand-in for the outside key service's listener. */
public interface IKeyDependListener {
    void onKeyCall(SourceConstantsDef.MEDIA_SOURCE_ID sourceID, KeyConstantsDef.KeyType keyType, KeyConstantsDef.KeyState keyState);
}
