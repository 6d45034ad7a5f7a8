/*
 * Builds six fixed lists of named favorites, one per FavoriteCategory, and draws a random starting
 * selection from them. Each list turns plain names into Favorite copies that carry their category
 * and one small boost to a single CharacterType, drawn from the shared random generator. The lists
 * are lazy, so their boosts are drawn once, on first use, and then stay fixed for the life of the
 * process. generateInitialSet samples through categories, and reading categories builds all six
 * lists.
 */
package com.torvavo.moko.android.components.summary.favorites

import com.torvavo.moko.Clock
import com.torvavo.moko.components.character.CharacterType
import kotlin.random.Random

object LocalFavorites {
    /**
     * Seeded from the clock in milliseconds, so each launch gets a different sequence. Every boost
     * and every pick uses this one generator, so the order of first use decides which boost each
     * entry gets.
     */
    val random: Random = Random(Clock.now().millis)

    /**
     * A name listed twice becomes two separate entries, each with its own boost, and is twice as
     * likely to be picked.
     */
    private val fruits: List<Favorite> by lazy {
        listOf(
            "Raspberries",
            "Strawberries",
            "Oranges",
            "Lemons",
            "Pineapples",
            "Apples",
            "Watermelons",
            "Kiwi",
            "Grapes",
            "Tomatoes",
            "Cherry",
            "Bananas",
            "Peaches",
            "Plums",
            "Blueberries",
            "Cranberries",
            "Cranberries",
            "Guava",
            "Papaya",
            "Mango",
            "Pomelo",
            "Avocado",
        ).map {
            // nextInt excludes its upper bound, so the integer is -6..9 and the boost is
            // -0.06..0.09. A zero draw becomes 0.01, so both 0 and 1 give 0.01, making it twice as
            // likely as any other value.
            val boost = (random.nextInt(-6, 10) / 100f).let {
                if (it == 0f) 0.01f else it
            }
            // Adds the name to the constructor's default variations, so the variations always
            // include the name itself.
            Favorite(it).let { favorite ->
                favorite.copy(
                    nameVariations = favorite.nameVariations + favorite.name,
                    category = FavoriteCategory.FRUIT,
                    boost = listOf(FavoriteBoost(CharacterType.FOOD, boost))
                )
            }
        }
    }

    /**
     * Drinks use the same FOOD boost as fruits and dishes.
     */
    private val drinks: List<Favorite> by lazy {
        listOf(
            "Coffee",
            "Tea",
            "Coffee Latte",
            "Milkshakes",
            "Milk",
            "Water",
            "Hot Chocolate",
            "Orange Juice",
            "Fruit Juice",
            "Espresso",
            "Coffee",
        ).map {
            // Same scheme as fruits: integer -6..9, boost -0.06..0.09, and zero becomes 0.01.
            val boost = (random.nextInt(-6, 10) / 100f).let {
                if (it == 0f) 0.01f else it
            }
            Favorite(it).let { favorite ->
                favorite.copy(
                    nameVariations = favorite.nameVariations + favorite.name,
                    category = FavoriteCategory.DRINK,
                    boost = listOf(FavoriteBoost(CharacterType.FOOD, boost))
                )
            }
        }
    }

    /**
     * Pets are the only list that boosts HAPPINESS.
     */
    private val pets: List<Favorite> by lazy {
        listOf(
            "Dogs",
            "Cats",
            "Birds",
            "Hamsters",
            "Rabbits",
            "Guinea pigs",
            "Fish",
            "Snakes",
            "Turtles",
            "Ducks",
        ).map {
            // The exclusive bound 9 gives boosts from -0.06 to 0.08.
            val boost = (random.nextInt(-6, 9) / 100f).let {
                if (it == 0f) 0.01f else it
            }
            Favorite(it).let { favorite ->
                favorite.copy(
                    nameVariations = favorite.nameVariations + favorite.name,
                    category = FavoriteCategory.PET,
                    boost = listOf(FavoriteBoost(CharacterType.HAPPINESS, boost))
                )
            }
        }
    }

    private val locations: List<Favorite> by lazy {
        listOf(
            "Parks",
            "Beaches",
            "Shopping Malls",
            "Coffee Shops",
            "Forests",
            "Mountains",
            "Aquariums",
            "Airports",
            "Bakeries",
            "Museums",
            "Supermarkets",
            "Zoos",
            "Restaurants",
            "Libraries",
            "Gyms",
        ).map {
            // The widest range: -5..15 gives -0.05..0.15, the largest possible positive boost of
            // any list.
            val boost = (random.nextInt(-5, 16) / 100f).let {
                if (it == 0f) 0.01f else it
            }
            Favorite(it).let { favorite ->
                favorite.copy(
                    nameVariations = favorite.nameVariations + favorite.name,
                    category = FavoriteCategory.LOCATION,
                    boost = listOf(FavoriteBoost(CharacterType.ADVENTURE, boost))
                )
            }
        }
    }

    /**
     * Items boost FUN. Some names also appear in other lists, and each such entry is a separate
     * Favorite with its own category and boost.
     */
    private val items: List<Favorite> by lazy {
        listOf(
            "Cars",
            "Sofas",
            "Bicycles",
            "Pens",
            "Clocks",
            "Flowers",
            "Postcards",
            "Rings",
            "Books",
            "Memes",
            "Rubber Ducks",
            "Headphones",
            "Apples",
            "Socks",
            "Carrots",
            "Candles",
            "Peanuts",
            "Cookies",
            "Pillows",
            "Anime",
            "Scooters",
            "Piano",
            "Coins",
            "Starbucks",
            "Wine Glasses",
            "Sharpies",
            "Cartoons",
            "Eggs",
            "Roses",
            "Fruits",
            "Animals",
            "Food",
            "Taxi",
            "Pokemons",
            "Gaming",
            "Bed",
            "Notebooks",
            "Slippers",
            "Candles",
            "Cameras",
        ).map {
            // -3..7 gives -0.03..0.07, the narrowest range.
            val boost = (random.nextInt(-3, 8) / 100f).let {
                if (it == 0f) 0.01f else it
            }
            Favorite(it).let { favorite ->
                favorite.copy(
                    nameVariations = favorite.nameVariations + favorite.name,
                    category = FavoriteCategory.ITEM,
                    boost = listOf(FavoriteBoost(CharacterType.FUN, boost))
                )
            }
        }
    }
    private val foods: List<Favorite> by lazy {
        listOf(
            "Hamburgers",
            "Ice creams",
            "Hot dogs",
            "Onions",
            "Carrots",
            "Garlic",
            "Spaghetti",
            "Mushrooms",
            "Ice cream",
            "Dumplings",
            "Sushi",
            "Fruits",
            "Tomatoes",
            "Jellybeans",
            "Haribo",
            "Chocolate",
            "Candies",
            "Coca-Cola",
            "Soup",
            "Potatoes",
            "Cucumber",
            "Noodles",
            "Vegetables",
            "Milk",
            "Cheese",
            "Sandwiches",
            "Lettuce",
            "Indian Cuisine",
            "French Fries",
            "Chicken Nuggets",
            "McDonalds",
            "Subway",
            "Tofu",
            "Cupcakes",
            "Brownies",
            "Bread",
            "Chili",
            "Mochi",
            "Mushrooms",
            "Muffins",
            "Onions",
            "Pizza",
            "Shrimps",
            "Rice",
            "Watermelon",
            "Toast",
            "Omelette",
            "Eclairs",
            "Croissants",
            "Cheese",
            "Onigiri",
            "Sushi",
            "Burgers",
            "Pepper",
            "Fries",
            "Donuts",
        ).map {
            // -7..8 gives -0.07..0.08, the lowest minimum of any list.
            val boost = (random.nextInt(-7, 9) / 100f).let {
                if (it == 0f) 0.01f else it
            }
            Favorite(it).let { favorite ->
                favorite.copy(
                    nameVariations = favorite.nameVariations + favorite.name,
                    category = FavoriteCategory.DISH,
                    boost = listOf(FavoriteBoost(CharacterType.FOOD, boost))
                )
            }
        }
    }

    /**
     * Reading each list here builds all six, in this order, on the first access to categories.
     */
    val categories: Map<FavoriteCategory, List<Favorite>> by lazy {
        mapOf(
            FavoriteCategory.FRUIT to fruits,
            FavoriteCategory.DRINK to drinks,
            FavoriteCategory.PET to pets,
            FavoriteCategory.LOCATION to locations,
            FavoriteCategory.ITEM to items,
            FavoriteCategory.DISH to foods,
        )
    }

    /**
     * Returns seven favorites, because 0..6 gives seven category draws. Categories are drawn with
     * repetition, so one can appear several times and the same favorite can be picked twice. Keys
     * come from the same map, so the lookup never misses and mapNotNull keeps all seven. Only
     * indexes 0 and 1 get pinned = true. Categories are picked evenly, so each pet (ten entries)
     * is far likelier to be drawn than each dish (over fifty).
     */
    fun generateInitialSet(): List<Favorite> {
        return (0..6).map { categories.keys.random(random) }
            .mapNotNull { categories[it]?.random(random) }
            .mapIndexed { index, favorite ->
                favorite.copy(pinned = index < 2)
            }
    }
}
