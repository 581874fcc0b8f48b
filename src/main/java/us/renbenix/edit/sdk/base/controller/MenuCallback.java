/*
 * Callback pair for a menu session, one for cancelling and one for completing.
 */
package us.renbenix.edit.sdk.base.controller;

public interface MenuCallback {
   void onCancel() ;
   void onComplete( ) ;
}
