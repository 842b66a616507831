package com.cydalio.whatsapp.utils.network

import backend.ChatServer
import com.cydalio.whatsapp.model.realms.User
import com.cydalio.whatsapp.utils.DataManager
import com.cydalio.whatsapp.utils.MyApp
import com.cydalio.whatsapp.utils.PreferenceUtils
import io.reactivex.Observable
import io.reactivex.Single
import lib.shared.app.model.ProfilePhotos
import java.io.File
import java.io.FileNotFoundException

/**
 * The current user and the photos of users and groups, between the backend and the local store.
 */
class UserUtils {

    /**
     * Copies the user's or group's stored photo to localPath, or to a new file when it is null,
     * and records that file as the local photo.
     */
    fun downloadUserPhoto(uid: String, localPath: String?, isGroup: Boolean): Single<String> =
        Single.fromCallable {
            val photoUrl = ChatServer.getPhotos(uid)?.photoUrl ?: throw FileNotFoundException(uid)
            val dest = localPath?.let(::File)
                ?: File(MyApp.context().filesDir, (if (isGroup) "groups/" else "users/") + "$uid.jpg")
            dest.parentFile?.mkdirs()
            File(photoUrl).copyTo(dest, overwrite = true)
            DataManager.getInstance().getUser(uid)?.userLocalPhoto = dest.path
            dest.path
        }

    /**
     * Emits the new photo url, the thumbnail url and the local path.
     */
    fun uploadMyPhoto(path: String): Single<Triple<String, String, String>> =
        Single.fromCallable { storePhoto(PreferenceUtils.getCurrentUid(), path) }

    companion object {
        @JvmStatic
        fun isLoggedIn(): Boolean = PreferenceUtils.getCurrentUid() != null

        @JvmStatic
        fun loadProfilePhotos(user: User): Observable<ProfilePhotos> =
            Observable.fromCallable { ChatServer.getPhotos(user.uid) ?: throw FileNotFoundException(user.uid) }

        @JvmStatic
        fun fetchUserByUid(uid: String): Single<User> = Single.fromCallable {
            val user = ChatServer.getUser(uid) ?: throw NoSuchElementException(uid)
            DataManager.getInstance().saveUser(user)
            user
        }

        @JvmStatic
        fun currentUser(): User? = DataManager.getInstance().getUser(PreferenceUtils.getCurrentUid())

        fun isAdmin(admins: List<String>): Boolean = admins.contains(PreferenceUtils.getCurrentUid())

        /**
         * Uploads the photo at path as uid's photo, whose stored copy serves as its thumbnail too,
         * and points the local user at it.
         */
        fun storePhoto(uid: String, path: String): Triple<String, String, String> {
            val photoUrl = ChatServer.storeFile(File(path))
            ChatServer.setPhotos(uid, ProfilePhotos(photoUrl, photoUrl))
            DataManager.getInstance().getUser(uid)?.apply {
                photo = photoUrl
                thumbImg = photoUrl
                userLocalPhoto = path
            }
            return Triple(photoUrl, photoUrl, path)
        }
    }
}
