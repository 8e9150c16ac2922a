/*
 * Holds one of two kinds of batch, chosen by the constructor mode: integer flags built into a
 * j7.FlagSet, or a ServiceSnapshot of added and removed services. The meaning of pending depends
 * on the mode. In flag mode it marks that build has run, and after that add and build throw. In
 * snapshot mode takeAndReset sets it, and the next applyServices clears it and returns true. Each
 * method casts data to its own mode's type, so calling a method of the other mode throws
 * ClassCastException.
 */
package app.discovery;

import android.util.SparseBooleanArray;

import model.ServiceDescription;

import java.util.Iterator;
import java.util.List;

public final class ServiceUpdateBatch {
   public boolean pending;
   public Object data;

   // Mode 1 collects flags in a SparseBooleanArray; any other mode collects service updates.
   public ServiceUpdateBatch(int mode) {
      if (mode != 1) {
         synchronized (this) {
            this.data = new ServiceSnapshot();
            this.pending = false;
         }
         return;
      }
      this.data = new SparseBooleanArray();
   }

   public final synchronized ServiceSnapshot takeAndReset() {
         ServiceSnapshot snapshot = (ServiceSnapshot) this.data;
         this.data = new ServiceSnapshot();
         this.pending = true;
         return snapshot;
      }
   

   public final synchronized boolean applyServices(List services) {
         Iterator iterator = services.iterator();

         while(iterator.hasNext()) {
            ServiceDescription service = (ServiceDescription)iterator.next();
            // A service whose id is already in removed cancels that removal instead of being
            // recorded as added. For example, removed={a} with services [a,b] leaves removed empty
            // and adds b.
            if(((ServiceSnapshot) this.data).removed.contains(service.serviceId)) {
               ((ServiceSnapshot) this.data).removed.remove(service.serviceId);
            } else {
               ((ServiceSnapshot) this.data).added.add(service);
            }
         }

         if(this.pending) {
            this.pending = false;
            return true;
         } else {
            return false;
         }
      }

   public final ServiceUpdateBatch add(int flag) {
      if (this.pending) throw new IllegalStateException("The flags are built already");
      ((SparseBooleanArray) this.data).append(flag, true);
      return this;
   }

   public final j7.FlagSet build() {
      if (this.pending) throw new IllegalStateException("The flags are built already");
      this.pending = true;
      return new j7.FlagSet((SparseBooleanArray) this.data);
   }
   
}
