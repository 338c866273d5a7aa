/*
 * Callbacks for an authorization flow: success delivers the result Bundle, while a closed login
 * screen, a declined authorization and an error each have their own method.
 */
package com.galvovex.apabi.reader.view;

import android.os.Bundle;

import com.galvovex.apabi.reader.exception.RenrenAuthError;

public interface RenrenAuthListener {
   /**
    * 认证成功返回
    * @param values Auth认证返回
    */ 
   public void onComplete(Bundle values);

   /**
	* 点击返回键，login界面被取消，未授权成功。
	*/
   public void onCancelLogin();

   /**
    * 点击授权界面的“我不授权”，认证被取消。
    */
   public void onCancelAuth(Bundle values);
 
   public void onRenrenAuthError(RenrenAuthError error);
}
