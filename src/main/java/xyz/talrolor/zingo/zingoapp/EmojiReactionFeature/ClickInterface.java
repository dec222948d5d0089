package xyz.talrolor.zingo.zingoapp.EmojiReactionFeature;

    // Callbacks for when an emoji gets clicked or unclicked


    public interface ClickInterface {
        /**
         * Both callbacks take the same three indices in the same order.
         */
        void onEmojiClicked(int postPosition, int emojiPosition, int emojiIndex);
        void onEmojiUnclicked(int postPosition, int emojiPosition, int emojiIndex);
    }
