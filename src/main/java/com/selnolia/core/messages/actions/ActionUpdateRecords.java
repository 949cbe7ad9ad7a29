package com.selnolia.core.messages.actions;

import com.selnolia.application.Pdv;
import com.selnolia.core.messages.MessageAction;
import com.selnolia.core.updaterecords.UpdateRecordsController;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;

public class ActionUpdateRecords implements MessageAction {

	@Override
	public String execute() {
        // The notification stays visible until the update succeeds or fails; both paths hide
        // it.
        JONotificationFull notif=new JONotificationFull();
		notif.show(Pdv.getInstance().getMainView().getRootPane(),"Atualizando o cadastro do PDV, aguarde...");
		ActionClientListener<Void> listener = new ActionClientListener<Void>(){
			@Override
			public void onSucess(String message, Void result) {
				Pdv.getInstance().getMainView().updateCatalogView();
			}

			@Override
			public void onFinish() {
				notif.hideNotification();
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				// On failure the progress notification is hidden and the error is shown in a
				// dialog.
				notif.hideNotification();
				JOMessageDialog.showMessage(message);
			}
		};
		// Returns null immediately; the catalog is refreshed later through the listener.
		new UpdateRecordsController().updateAll(listener);
		return null;
	}

}
