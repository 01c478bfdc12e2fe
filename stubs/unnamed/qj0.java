// Stand-in for the LikeButton library's like listener (OnLikeListener): a = liked, b = unliked.
package unnamed;

import com.like.LikeButton;

public interface qj0 {
    void a(LikeButton likeButton);

    void b(LikeButton likeButton);
}
