/*
 * Creates the shared multibinders once per injector and hands them to every BinderModule, so all
 * modules add to the same command, handler, snapshot, policy checker and policy provider
 * collections. configure(Binder) must run before install(Module); FeatureModuleAggregator keeps
 * that order, and a module installed earlier would receive null binders.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.Binder;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.comm.BindingQualifier;
import net.quaritor.mobicontrol.at.commands.ApplyHandler;
import net.quaritor.mobicontrol.at.commands.HandlerMapBinding;
import net.quaritor.mobicontrol.container.PolicyProvider;
import net.quaritor.mobicontrol.container.ProviderMap;
import net.quaritor.mobicontrol.location.IncomingMessageHandler;
import net.quaritor.mobicontrol.policy.PolicyChecker;
import net.quaritor.mobicontrol.policy.PolicyCheckers;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.ScriptCommands;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.snapshot2.SnapshotItems;

public class MultiBinderConfigurator implements ModuleConfigurator {
    private MapBinder<String, Command> scriptCommandBinder;
    private MapBinder<String, ApplyHandler> applyCommandBinder;
    private MapBinder<Integer, IncomingMessageHandler> messageHandlerBinder;
    private MapBinder<String, SnapshotItem> snapshotItemBinder;
    private Multibinder<PolicyChecker> policyCheckerBinder;
    private ServiceBinder policyProviderBinder;

    @Override
    public void configure(Binder binder) {
        // Each binder is created on the given Binder with its own qualifier annotation, so its map
        // or set is injected under that qualifier and does not clash with other bindings of the
        // same types.
        this.scriptCommandBinder = createScriptCommandBinder(binder);
        this.applyCommandBinder = createApplyCommandBinder(binder);
        this.messageHandlerBinder = createMessageHandlerBinder(binder);
        this.snapshotItemBinder = createSnapshotItemBinder(binder);
        this.policyCheckerBinder = createPolicyCheckerBinder(binder);
        this.policyProviderBinder = createPolicyProviderBinder(binder);
    }

    @Override
    public void install(com.google.inject.Module module) {
        // Modules that are not BinderModule subclasses are skipped, and the VPN binders are left
        // untouched here.
        if (module instanceof BinderModule) {
            BinderModule _module = (BinderModule)module;
            _module.setScriptCommandBinder(this.scriptCommandBinder);
            _module.setApplyCommandBinder(this.applyCommandBinder);
            _module.setMessageHandlerBinder(this.messageHandlerBinder);
            _module.setSnapshotItemBinder(this.snapshotItemBinder);
            _module.setPolicyCheckerBinder(this.policyCheckerBinder);
            _module.setPolicyProviderBinder(this.policyProviderBinder);
        }
    }

    private MapBinder<String, Command> createScriptCommandBinder(Binder binder) {
        return MapBinder.newMapBinder(binder, String.class, Command.class, ScriptCommands.class);
    }

    private MapBinder<String, ApplyHandler> createApplyCommandBinder(Binder binder) {
        return MapBinder.newMapBinder(binder, String.class, ApplyHandler.class, HandlerMapBinding.class);
    }

    private Multibinder<PolicyChecker> createPolicyCheckerBinder(Binder binder) {
        return Multibinder.newSetBinder(binder, PolicyChecker.class, PolicyCheckers.class);
    }

    private MapBinder<Integer, IncomingMessageHandler> createMessageHandlerBinder(Binder binder) {
        // Message handlers are keyed by Integer, unlike the String keys of the other maps.
        return MapBinder.newMapBinder(binder, Integer.class, IncomingMessageHandler.class, BindingQualifier.class);
    }

    private MapBinder<String, SnapshotItem> createSnapshotItemBinder(Binder binder) {
        return MapBinder.newMapBinder(binder, String.class, SnapshotItem.class, SnapshotItems.class);
    }

    private ServiceBinder createPolicyProviderBinder(Binder binder) {
        // Anonymous TypeLiteral subclasses keep the generic types Class<?> and PolicyProvider<?>,
        // which plain class literals cannot express, so Guice can key the map correctly.
        MapBinder<Class<?>, PolicyProvider<?>> policyProviderMapBinder = MapBinder.<Class<?>, PolicyProvider<?>>newMapBinder(binder, new TypeLiteral<Class<?>>() 
        {
        }, new TypeLiteral<PolicyProvider<?>>() 
        {
        }, ProviderMap.class);
        // Wrapped in ServiceBinder, which modules receive in place of the raw MapBinder.
        return new ServiceBinder(policyProviderMapBinder);
    }
}
