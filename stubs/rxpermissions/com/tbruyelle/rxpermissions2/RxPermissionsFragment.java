// Stand-in for the RxPermissions library, written for this project.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

/** Headless fragment that asks the system and hands each answer to the waiting subject. */
public class RxPermissionsFragment extends Fragment {
    private final Map<String, Subject<Permission>> mSubjects = new HashMap<>();

    Subject<Permission> subjectFor(String permission) {
        Subject<Permission> subject = mSubjects.get(permission);
        if (subject == null) {
            subject = ReplaySubject.create();
            mSubjects.put(permission, subject);
        }
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0) {
            // The request was interrupted: every pending permission counts as denied.
            for (String p : new ArrayList<>(mSubjects.keySet())) deliver(p, false);
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            deliver(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void deliver(String permission, boolean granted) {
        Subject<Permission> subject = mSubjects.remove(permission);
        if (subject != null) {
            subject.onNext(new Permission(permission, granted));
            subject.onComplete();
        }
    }
}
