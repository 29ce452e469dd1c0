/*
 * Command with the fixed code 2008 that carries one string through a PushBundle under a single
 * key. Its encode and decode do not call the superclass versions, so this string is the only field
 * written and read. Built with the no-argument constructor, content stays null until decode fills
 * it.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;
import com.vivo.push.PushCommand;

public final class TagMessage extends PushCommand
{    
    private String content;
    
    public TagMessage() 
    {
        super(2008);
    }
    
    @Override
    public final String toString() 
    {
        return XorStringCodec._se_v1("").intern();
    }
    
    @Override
    protected final void encode(final PushBundle pushBundle) 
    {
        pushBundle.putString(XorStringCodec._se_v1("").intern(), content);
    }
    
    @Override
    protected final void decode(final PushBundle pushBundle) 
    {
        content = pushBundle.getString(XorStringCodec._se_v1("").intern());
    }
    
    public TagMessage(final String content) 
    {
        super(2008);
        this.content = content;
    }
}
