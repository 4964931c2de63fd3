/*
 * Binds a map from certificate request type to the responder that answers it, with
 * DefaultMessageResponder for Unknown. configure then checks that a subclass override of
 * registerHandler still ran this base registration.
 */
package net.quaritor.comm.inject;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.comm.CertRequestType;
import net.quaritor.a.response.DefaultMessageResponder;
import net.quaritor.a.response.MessageResponder;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Declares which handler will handle which type of request.
 */
@Id(value = "comm-general-req")
public class CommGeneralRequestModule extends AbstractModule {

    private MapBinder<CertRequestType, MessageResponder> handlerBinder;
    private boolean registered;

    @Override
    protected void configure() {
        handlerBinder = MapBinder.newMapBinder(binder(), CertRequestType.class, MessageResponder.class);
        // Reset before registration so the check below reflects only this configure pass. Only the
        // base registerHandler sets it.
        registered = false;
        registerHandler(handlerBinder);
        Preconditions2.checkState(registered,
                "[CommGeneralRequestModule][configure] Subclass didn't called super.registerHandler()");
    }

    protected void registerHandler(MapBinder<CertRequestType, MessageResponder> handlerBinder){
        // default handler
        handlerBinder.addBinding(CertRequestType.Unknown).to(DefaultMessageResponder.class).in(Singleton.class);
        // A subclass must not bind Unknown again, because this MapBinder rejects duplicate keys.
        registered = true;
    }


}
