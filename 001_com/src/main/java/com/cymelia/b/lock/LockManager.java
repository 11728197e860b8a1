/*
 * Implements LockControl on top of a TimetableEditor. Locality owners are kept in its
 * lockedLocalities map, single-train owners in each train's utenteBlocco, and family owners in
 * each family's utenteBlocco. An object is available when it has no owner, or when its owner
 * matches the file name ignoring case. Locking takes only an unowned object, and releasing clears
 * the owner. The check methods turn a refusal into ErroreFamigliaNonValida after dumping the
 * action group's state. The train and family checks also require every locality on the route to be
 * available.
 */
package com.cymelia.b.lock;

import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoSingolo;
import lombok.SneakyThrows;

import java.util.Collections;

/**
 * Keeps lock owners in the editor's own tables and uses the editor's file name as the current
 * user; every change is recorded for saving and announced through queueRefresh.
 */
public class LockManager implements LockControl {
    /**
     * Lock state is written straight into this editor's maps and objects, so anything else reading
     * them sees a change at once.
     */
    private TimetableEditor tt;

    public LockManager(TimetableEditor tt) {
        this.tt = tt;
    }

    @Override public String getLocalityLockUser(int localityId) {
        // Returns the stored owner, or null when the locality has no entry or was released,
        // because release stores null rather than removing the key.
        return tt.lockedLocalities.get(localityId);
    }

    @Override public boolean isLocalityAvailable(int localityId) {
        String user = tt.lockedLocalities.get(localityId);
        if (user == null)
            return true;
        // Owned: available only to the same name in any case, e.g. owner ABC with file name abc
        // gives true, while owner ABC with file name xyz gives false.
        return tt.getFileName().equalsIgnoreCase(user);
    }

    @Override public void lockLocality(int localityId) {
        // A lock already held, even by the current user, is left as it is, and nothing is recorded
        // or refreshed.
        if (tt.lockedLocalities.get(localityId) == null) {
            tt.lockedLocalities.put(localityId, tt.getFileName());
            tt.changedSlotLockIds.add(localityId);
            // All refresh arguments are null because the change concerns no particular train or
            // family.
            tt.queueRefresh(null, null, null, null, null, null);
        }
    }

    /**
     * Releasing another user's lock needs forceReleaseOfOthers; the owner check here is
     * case-sensitive, unlike isLocalityAvailable.
     */
    @Override public void releaseLocality(int localityId, boolean forceReleaseOfOthers) {
        String user = tt.lockedLocalities.get(localityId);

        if (user == null)
            return;
        if (!user.equals(tt.getFileName()) && !forceReleaseOfOthers)
            return;

        // Null is stored instead of removing the key, and both getLocalityLockUser and
        // isLocalityAvailable read it as unlocked.
        tt.lockedLocalities.put(localityId, null);
        tt.changedSlotLockIds.add(localityId);
        tt.queueRefresh(null, null, null, null, null, null);
    }

    @Override public String getTrainLockUser(TrenoRiferimento ref) {
        // A null ref and a family reference both give null, since only single trains carry their
        // own owner here.
        if (ref == null || !ref.isTrenoSingolo())
            return null;
        return ((DatiTrenoSingolo) tt.trains.get(ref)).utenteBlocco;
    }

    @Override public boolean isTrainAvailable(TrenoRiferimento ref) {
        // Single trains use their own owner, while family references fall back to the family lock,
        // so a family train is governed by its family's utenteBlocco.
        if (ref.isTrenoSingolo()) {
            String user = ((DatiTrenoSingolo) tt.trains.get(ref)).utenteBlocco;
            if (user == null)
                return true;
            return tt.getFileName().equalsIgnoreCase(user);
        } else
            return isFamilyAvailable(ref.getIDFamiglia());
    }

    @Override public void lockTrain(TrenoRiferimento ref) {
        // The entry is cast to DatiTrenoSingolo, so ref must name a single train; an already-owned
        // train is left unchanged.
        if (((DatiTrenoSingolo) tt.trains.get(ref)).utenteBlocco == null) {
            ((DatiTrenoSingolo) tt.trains.get(ref)).utenteBlocco = tt.getFileName();
            tt.editedTrains.add(ref);
            // editedTrains marks the train for saving, and the refresh is limited to this one
            // reference through the fourth queueRefresh slot.
            tt.queueRefresh(null, null, null, Collections.singleton(ref), null, null);
        }
    }

    /**
     * Same rules as releaseLocality: an unlocked train is a no-op, and another user's lock is kept
     * unless forced.
     */
    @Override public void releaseTrain(TrenoRiferimento ref, boolean forceReleaseOfOthers) {
        // Same cast as lockTrain, so only single-train references are accepted.
        String user = ((DatiTrenoSingolo) tt.trains.get(ref)).utenteBlocco;

        if (user == null)
            return;
        if (!user.equals(tt.getFileName()) && !forceReleaseOfOthers)
            return;

        ((DatiTrenoSingolo) tt.trains.get(ref)).utenteBlocco = null;
        tt.editedTrains.add(ref);
        tt.queueRefresh(null, null, null, Collections.singleton(ref), null, null);
    }

    @Override public String getFamilyLockUser(int familyId) {
        // Reads the family object directly, so familyId must already exist in trainFamilies.
        return tt.trainFamilies.get(familyId).utenteBlocco;
    }

    @Override public boolean isFamilyAvailable(int familyId) {
        String user = tt.trainFamilies.get(familyId).utenteBlocco;
        if (user == null)
            return true;
        return tt.getFileName().equalsIgnoreCase(user);
    }

    @Override public void lockFamily(int familyId) {
        if (tt.trainFamilies.get(familyId).utenteBlocco == null) {
            tt.trainFamilies.get(familyId).utenteBlocco = tt.getFileName();
            // Family lock changes are tracked in editedServiceIds and refreshed through the fifth
            // queueRefresh slot, the family counterpart of the train case.
            tt.editedServiceIds.add(familyId);
            tt.queueRefresh(null, null, null, null, Collections.singleton(familyId), null);
        }
    }

    @Override public void releaseFamily(int familyId, boolean forceReleaseOfOthers) {
        String user = tt.trainFamilies.get(familyId).utenteBlocco;

        if (user == null)
            return;
        if (!user.equals(tt.getFileName()) && !forceReleaseOfOthers)
            return;

        tt.trainFamilies.get(familyId).utenteBlocco = null;
        tt.editedServiceIds.add(familyId);
        tt.queueRefresh(null, null, null, null, Collections.singleton(familyId), null);
    }

    /**
     * Only the train's own lock, or its family's lock for a family reference, is tested here;
     * route localities are checked in checkTrainAccessQuietly.
     */
    public void checkTrainAccess(TrenoRiferimento ref) throws ErroreFamigliaNonValida {
        if (!isTrainAvailable(ref)) {
            // Every refusal in this class calls dumpState before throwing and takes its message
            // from the editor's messages under the key Permessi.bloccato.
            tt.actionGroup.dumpState();
            throw new ErroreFamigliaNonValida(tt.messages.getString("Permessi.bloccato"));
        }
    }

    public void checkFamilyLockAccess(int familyId) throws ErroreFamigliaNonValida {
        if (!isFamilyAvailable(familyId)) {
            tt.actionGroup.dumpState();
            throw new ErroreFamigliaNonValida(tt.messages.getString("Permessi.bloccato"));
        }
    }

    public void checkLocalityAccess(int localityId) throws ErroreFamigliaNonValida {
        if (!isLocalityAvailable(localityId)) {
            tt.actionGroup.dumpState();
            throw new ErroreFamigliaNonValida(tt.messages.getString("Permessi.bloccato"));
        }
    }

    @SneakyThrows
    public void checkTrainAccessQuietly(TrenoRiferimento ref) {
        checkTrainAccess(ref);

        if (ref.isTrenoSingolo()) {
            // The first route locality owned by another user ends the loop with an exception.
            for (DatiPercorsoLocalita loc : tt.trainEditor.getPercorsoTreno(ref))
                if (!isLocalityAvailable(loc.idLocalita)) {
                    tt.actionGroup.dumpState();
                    throw new ErroreFamigliaNonValida(tt.messages.getString("Permessi.bloccato"));
                }
        } else
            checkFamilyLockAccess(ref.getIDFamiglia());
    }

    /**
     * Delegates to checkTrainAccessQuietly, so route localities are included in the check.
     */
    public void verificaTreno(TrenoRiferimento ref) throws ErroreFamigliaNonValida {
        checkTrainAccessQuietly(ref);
    }

    public void verificaLocalita(int idLocalita) throws ErroreFamigliaNonValida {
        checkLocalityAccess(idLocalita);
    }

    /**
     * The Integer is unboxed when passed on, so a null id raises NullPointerException before any
     * lock is read.
     */
    public void verificaFamiglia(Integer idFamiglia) throws ErroreFamigliaNonValida {
        checkFamilyAccess(idFamiglia);
    }

    /**
     * Checks the family lock first, then every locality on the family's routes as given by
     * familyEditor; the first refusal dumps state and throws.
     */
    public void checkFamilyAccess(int famigliaId) throws ErroreFamigliaNonValida {
        checkFamilyLockAccess(famigliaId);
        for (DatiFamigliaPercorsoLocalita loc : tt.familyEditor.getFamilyRoutes(famigliaId))
            if (!isLocalityAvailable(loc.idLocalita)) {
                tt.actionGroup.dumpState();
                throw new ErroreFamigliaNonValida(tt.messages.getString("Permessi.bloccato"));
            }
    }
}
