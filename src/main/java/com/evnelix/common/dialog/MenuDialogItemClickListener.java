/*
 * Handles a row click in MenuDialog. It looks up the row's item by position, ignores non-clickable
 * rows, clears a pending tip dot and reports the item's menuId. It then cancels the dialog unless
 * the item is marked not visible.
 */
package com.evnelix.common.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.evnelix.common.dialog.CustomzieHelp.AppNewTipType;

final class MenuDialogItemClickListener implements AdapterView.OnItemClickListener{
    final MenuDialog menuDialog;

    MenuDialogItemClickListener(MenuDialog menuDialog){
        this.menuDialog = menuDialog;
    }

    public final void onItemClick(AdapterView<?> adapteriew, View view, int position, long id){
        DialogMenuItem item = null;
        try{
            item = (DialogMenuItem)this.menuDialog.items.get(position);
            // A non-clickable row returns before the callback and leaves the dialog open.
            if(!item.clickable){
                return;
            }

            // A dot stored as shown is cleared both in preferences and on the item, so it is not
            // shown again.
            if (item.newTipType != AppNewTipType.NONE && CustomzieHelp.isShown(item.newTipType) )
            {
                //当点击过之后,不显示小圆点
                CustomzieHelp.markShown(item.newTipType);
                item.newTipType = AppNewTipType.NONE;
            }
            if(this.menuDialog.itemListener != null){
                this.menuDialog.itemListener.onItemSelected(item.menuId, this.menuDialog);
            }

            // After the callback, an item marked not visible keeps the dialog open.
            if(item != null && !item.visible){
                return;
            }
        }catch(Exception e){
            // Any exception, such as a position outside items or a null items list, is printed,
            // and the dialog is still cancelled below.
            e.printStackTrace();
        }
        this.menuDialog.cancel();
    }

}
