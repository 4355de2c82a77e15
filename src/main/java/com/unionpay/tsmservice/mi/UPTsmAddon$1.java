/*
 * Handler callback tied to a UPTsmAddon: message code 0 and code 1 each trigger a different static
 * UPTsmAddon call and count as handled, while any other code goes unhandled.
 */
package com.unionpay.tsmservice.mi;

import android.os.Handler;
import android.os.Message;

final class UPTsmAddon$1
  implements Handler.Callback
{
  final UPTsmAddon addon;
  
  UPTsmAddon$1(UPTsmAddon paramUPTsmAddon)
  {
    addon = paramUPTsmAddon;
  }
  
  @Override
  public final synchronized boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    // Returning false lets the Handler fall back to its own handleMessage for codes this callback
    // does not recognize.
    default: 
      return false;
    case 1: 
      UPTsmAddon.access$10700();
      return true;
    case 0: 
      UPTsmAddon.access$10200();
      return true;
    }
  }
}
