/*
 * Command carrying a list of strings, built with code 2004 when the flag is true and 2005
 * otherwise, plus a string passed to BaseCommand. encode and decode handle the base fields first,
 * then write or read the list under a single key, so both travel in one PushBundle.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;

import java.io.Serializable;
import java.util.ArrayList;

public final class ListMessage extends BaseCommand
{
    private ArrayList<String> list;

    @Override
    protected final void encode(final PushBundle pushBundle) 
    {
        super.encode(pushBundle);
        pushBundle.putSerializable(XorStringCodec._se_v1("").intern(), (Serializable)this.list);
    }
    
    @Override
    protected final void decode(final PushBundle pushBundle) 
    {
        super.decode(pushBundle);
        this.list = pushBundle.getStringArrayList(XorStringCodec._se_v1("").intern());
    }
    
    @Override
    public final String toString() 
    {
        return XorStringCodec._se_v1("").intern();
    }
    
    public ListMessage(final boolean b, final String s, final ArrayList<String> list) 
    {
        super(b ? 2004 : 2005, s);
        this.list = list;
    }
}
